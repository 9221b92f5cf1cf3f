package com.lorbedor.test.event;

/**
 * The page asks for Alipay sign-in.
 */
public class ZfbAuthInfoEvent {
}
