package com.ralvitix.bubble.shooter.app;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
