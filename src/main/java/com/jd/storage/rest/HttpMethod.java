/*
 * HTTP verbs used to choose the request type to build.
 */
package com.jd.storage.rest;

/**
 * HttpMethod 请求动作.
 */
public enum HttpMethod {

	PUT, POST, HEAD, GET, DELETE
}
