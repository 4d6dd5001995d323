/*
 * Fixed integer ids for bindable properties and binding variables. Bindings compare them against
 * the field id in change notifications and against the variable id in setVariable. Each name has a
 * distinct value, so no two properties share a notification id. The welcome binding, for instance,
 * matches welcomeTitle as 44 and viewModel as 41.
 */
package com.dortedex.lib.media;

public class BR {
  /**
   * Id 0 signals that the whole object changed rather than one property. The welcome binding
   * treats it like a view model replacement and refreshes every dependent view.
   */
  public static final int _all = 0;

  public static final int activationCodeInputFieldVisible = 1;

  public static final int categoriesSupported = 2;

  public static final int categoryName = 3;

  public static final int cgiResponseError = 4;

  public static final int cgiResponseWarning = 5;

  public static final int connectionState = 6;

  public static final int connectionTitle = 7;

  public static final int continueButtonVisible = 8;

  public static final int description = 9;

  public static final int durationFormatted = 10;

  public static final int editDescriptionMode = 11;

  public static final int hideAssistantView = 12;

  public static final int jumpBackAnimationEvent = 13;

  public static final int jumpForwardAnimationEvent = 14;

  public static final int jumpForwardEnabled = 15;

  public static final int loadingActive = 16;

  public static final int locationEnabled = 17;

  public static final int locationEnd = 18;

  public static final int locationStart = 19;

  public static final int pairingInterrupted = 20;

  public static final int pairingPrompt = 21;

  public static final int pairingState = 22;

  public static final int permissionsListVisible = 23;

  public static final int playPauseEnabled = 24;

  public static final int playVideo = 25;

  public static final int playbackSpeed = 26;

  public static final int playbackTitle = 27;

  public static final int portraitModeOnly = 28;

  public static final int progressFeedbackActive = 29;

  public static final int progressVisibility = 30;

  public static final int readOnlyNotes = 31;

  public static final int scrubViewProgress = 32;

  public static final int seekbarProgress = 33;

  public static final int selectedCategory = 34;

  public static final int slowMotionActive = 35;

  public static final int triggerTimeFormatted = 36;

  public static final int triggerType = 37;

  public static final int triggerTypeVisibility = 38;

  public static final int userInfoVisible = 39;

  public static final int userName = 40;

  /**
   * The only variable id that the welcome binding's setVariable accepts.
   */
  public static final int viewModel = 41;

  public static final int welcomeScreenBackground = 42;

  public static final int welcomeStartButtonText = 43;

  public static final int welcomeTitle = 44;
}
