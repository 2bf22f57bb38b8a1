package uts.sdk.modules.ct60Trigger;

public final class R {
  private R() {}
}
