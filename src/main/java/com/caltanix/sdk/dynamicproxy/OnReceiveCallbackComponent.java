package com.caltanix.sdk.dynamicproxy;

public class OnReceiveCallbackComponent {
}
