package com.lt.app.data;

/**
 * A response handed to a ResultListener.
 */
public class Response {
}
