package com.lorbeza.com.cn.entity;

/**
 * Base of every request body: RequestObject.Data.body. Gson writes the public fields of the
 * subclass; a plain RequestBody is sent as {}.
 */
public class RequestBody {
}
