/*
 * Declares an empty public class with no declared members.
 */
package com.lanritor.contact;

public class ContactConstants {
}
