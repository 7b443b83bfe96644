/*
 * Hooks crash, error and ANR reporting into FeatureSwitch, but only when the SDK check passes.
 * Each feature gets a callback that acts only when it is told the feature is enabled. Crash
 * reporting starts the monitor and then adds the crash shield and thread check depending on their
 * own switches.
 */
package crashreport;

import shield.CrashHandlerInstaller;

import errorreport.ErrorReporter;

import sdk.SdkEnabledCheck;

import feature.FeatureSwitch;

import crash.CrashMonitor;

import threadcheck.ThreadChecker;

import anr.AnrReporter;

/**
 * Registers crash, error and ANR reporting callbacks with FeatureSwitch
 */
public final class CrashReportConfig {

  public static final CrashReportConfig instance = new CrashReportConfig();

  private CrashReportConfig() {
  }

  public static final void init() {
    // only when SDK is enabled

    if (!SdkEnabledCheck.isEnabled()) {
      // Returning here means no callback is registered, so later switch changes have no effect.
      return;
    }

    FeatureSwitch.register(FeatureSwitch.Feature.CrashReport, CrashReportConfig::onCrashReport);
    FeatureSwitch.register(FeatureSwitch.Feature.ErrorReport, CrashReportConfig::onErrorReport);
    FeatureSwitch.register(FeatureSwitch.Feature.AnrReport, CrashReportConfig::onAnrReport);
  }

  private static final void onCrashReport(boolean enabled) {
    // A false value leaves already-started components as they are.
    if (enabled) {
      CrashMonitor.instance.start();

      if (FeatureSwitch.isEnabled(FeatureSwitch.Feature.CrashShield)) {
        CrashGuard.install();
        CrashHandlerInstaller.setup();
      }

      if (FeatureSwitch.isEnabled(FeatureSwitch.Feature.ThreadCheck)) {
        ThreadChecker.check();
      }
    }
  }

  private static final void onErrorReport(boolean enabled) {
    if (enabled) {
      ErrorReporter.send();
    }
  }

  private static final void onAnrReport(boolean enabled) {
    if (enabled) {
      AnrReporter.send();
    }
  }

}
