package com.lorbeza.com.cn.entity;

/**
 * /user/uploadFile: form field "data" of the multipart upload; the files travel as parts.
 */
public class FileUploadRequestBody extends RequestBody {
}
