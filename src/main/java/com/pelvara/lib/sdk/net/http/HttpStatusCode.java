/*
 * Empty class: declares no fields, constants or methods at all.
 */
package com.pelvara.lib.sdk.net.http;

public class HttpStatusCode {
}
