/*
 * Stand-in for the vendor's ImageX uploader (not served by any registry): an uploader object with
 * no members, as its one caller only creates it.
 */
package com.ss.bduploader;

public class BDImageXUploader {
}
