/*
 * Empty marker interface that NetDiskModule implements; it declares no methods.
 */
package com.pelvara.app.oa.networkdisk;

interface INetDiskModule {

}
