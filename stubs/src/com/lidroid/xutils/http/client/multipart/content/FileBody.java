/*
 * Only the one-argument constructor is given, and it hands the file straight to httpmime's
 * FileBody.
 */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

/**
 * Stand-in for the file part of the xUtils HTTP library (not served by a registry): it hands on to
 * httpmime's FileBody.
 */
public class FileBody extends org.apache.http.entity.mime.content.FileBody {

    public FileBody(File file) {
        super(file);
    }
}
