package com.caltanix.sdk.utils;

public final class R {
  private R() {
  }
}
