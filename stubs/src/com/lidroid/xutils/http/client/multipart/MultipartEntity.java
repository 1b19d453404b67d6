package com.lidroid.xutils.http.client.multipart;

/**
 * Stand-in for the multipart entity of the xUtils HTTP library (not served by a registry): it hands
 * on to httpmime's MultipartEntity, whose addPart(name, body) DataFetcher calls.
 */
@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
