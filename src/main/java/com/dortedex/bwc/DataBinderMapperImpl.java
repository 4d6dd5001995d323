/*
 * Maps layout resource ids and view tags to binding objects for ten layouts, and maps property ids
 * back to their names. A layout id first passes through INTERNAL_LAYOUT_ID_LOOKUP to a local
 * constant from 1 to 10. A switch on that constant then checks the root view's tag string and
 * builds the matching binding implementation, throwing if the tag differs. Unknown layouts or tags
 * yield null or 0 instead of an exception. Two nested holder classes keep the reverse tag table
 * and the id-to-name table, and collectDependencies lists three more mappers from other packages.
 */
package com.dortedex.bwc;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.bwc.databinding.AssistantFragmentBindingImpl;
import com.dortedex.bwc.databinding.BaseVideoFragmentBindingImpl;
import com.dortedex.bwc.databinding.BwaActivityBindingImpl;
import com.dortedex.bwc.databinding.ConnectFragmentBindingImpl;
import com.dortedex.bwc.databinding.DailyUseFragmentBindingImpl;
import com.dortedex.bwc.databinding.DetailsFragmentBindingImpl;
import com.dortedex.bwc.databinding.LiveFragmentBindingImpl;
import com.dortedex.bwc.databinding.PlaybackFragmentBindingImpl;
import com.dortedex.bwc.databinding.PlaybackVideoFragmentBindingImpl;
import com.dortedex.bwc.databinding.WelcomeFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout ids and values are the local constants below. SparseIntArray.get returns 0
   * for an absent key, which is why the local constants start at 1 and getDataBinder treats 0 as
   * unknown.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  /**
   * The local constants run from 1 to 10 with no gaps and serve only as switch labels. Adding a
   * layout means a new constant, a put in the static block, and a case in each getDataBinder that
   * should handle it.
   */
  private static final int LAYOUT_ASSISTANTFRAGMENT = 1;

  private static final int LAYOUT_BASEVIDEOFRAGMENT = 2;

  private static final int LAYOUT_BWAACTIVITY = 3;

  private static final int LAYOUT_CONNECTFRAGMENT = 4;

  private static final int LAYOUT_DAILYUSEFRAGMENT = 5;

  private static final int LAYOUT_DETAILSFRAGMENT = 6;

  private static final int LAYOUT_LIVEFRAGMENT = 7;

  private static final int LAYOUT_PLAYBACKFRAGMENT = 8;

  private static final int LAYOUT_PLAYBACKVIDEOFRAGMENT = 9;

  private static final int LAYOUT_WELCOMEFRAGMENT = 10;

  static {
    // Each put pairs a resource id with its local constant. If a layout is left out here, both
    // getDataBinder methods return null for it even if a case exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.assistant_fragment, LAYOUT_ASSISTANTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.base_video_fragment, LAYOUT_BASEVIDEOFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bwa_activity, LAYOUT_BWAACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.connect_fragment, LAYOUT_CONNECTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.daily_use_fragment, LAYOUT_DAILYUSEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.details_fragment, LAYOUT_DETAILSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.live_fragment, LAYOUT_LIVEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.playback_fragment, LAYOUT_PLAYBACKFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.playback_video_fragment, LAYOUT_PLAYBACKVIDEOFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.welcome_fragment, LAYOUT_WELCOMEFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.live_fragment gives 7, so the switch reaches LAYOUT_LIVEFRAGMENT. An
    // id from another module gives 0 and skips straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts, so a known layout whose root has no tag fails with
      // a RuntimeException rather than returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ASSISTANTFRAGMENT: {
          // Calling equals on the literal means a non-String tag does not throw here. It simply
          // fails the match and reaches the IllegalArgumentException, whose message includes the
          // tag.
          if ("layout/assistant_fragment_0".equals(tag)) {
            return new AssistantFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for assistant_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_BASEVIDEOFRAGMENT: {
          if ("layout/base_video_fragment_0".equals(tag)) {
            // This binding's constructor takes a View array, so the single root is wrapped in a
            // one-element array. The array overload below passes the caller's array through as
            // given.
            return new BaseVideoFragmentBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for base_video_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_BWAACTIVITY: {
          if ("layout/bwa_activity_0".equals(tag)) {
            return new BwaActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bwa_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_CONNECTFRAGMENT: {
          if ("layout/connect_fragment_0".equals(tag)) {
            return new ConnectFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for connect_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DAILYUSEFRAGMENT: {
          if ("layout/daily_use_fragment_0".equals(tag)) {
            return new DailyUseFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for daily_use_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DETAILSFRAGMENT: {
          if ("layout/details_fragment_0".equals(tag)) {
            return new DetailsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for details_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_LIVEFRAGMENT: {
          if ("layout/live_fragment_0".equals(tag)) {
            return new LiveFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for live_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYBACKFRAGMENT: {
          if ("layout/playback_fragment_0".equals(tag)) {
            return new PlaybackFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for playback_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYBACKVIDEOFRAGMENT: {
          if ("layout/playback_video_fragment_0".equals(tag)) {
            // The root is wrapped in a one-element array for the same reason as
            // base_video_fragment above.
            return new PlaybackVideoFragmentBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for playback_video_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_WELCOMEFRAGMENT: {
          if ("layout/welcome_fragment_0".equals(tag)) {
            return new WelcomeFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for welcome_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0, since each of the ten stored constants has a case
    // above.
    return null;
  }

  /**
   * Only base_video_fragment and playback_video_fragment are handled here. Any other layout, even
   * one in the lookup such as live_fragment (7), matches no case and returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This check comes first so that views[0] below cannot throw. A null or empty array returns
    // null without consulting the lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag decides the match; tags on the remaining views are not checked
      // here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_BASEVIDEOFRAGMENT: {
          if ("layout/base_video_fragment_0".equals(tag)) {
            return new BaseVideoFragmentBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for base_video_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYBACKVIDEOFRAGMENT: {
          if ("layout/playback_video_fragment_0".equals(tag)) {
            return new PlaybackVideoFragmentBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for playback_video_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * This is the reverse of getDataBinder's tag check. A tag such as "layout/welcome_fragment_0"
   * returns R.layout.welcome_fragment, while a null or unknown tag returns 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup.sKeys runs its static block, so the HashMap is built
    // on the first call rather than when this class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Looks up InnerBrLookup by property id. For example, 41 gives "viewModel", and an id outside
    // 0 to 44 gives null because SparseArray.get returns null for absent keys.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each call returns a new list holding three new mapper instances; the initial capacity of 3
    // matches that count.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.media.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.scrubbing.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the same id-to-name pairs as the BR constants, 0 to 44, so the two must change together.
   * The capacity of 45 equals the number of entries.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(45);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "activationCodeInputFieldVisible");
      sKeys.put(2, "categoriesSupported");
      sKeys.put(3, "categoryName");
      sKeys.put(4, "cgiResponseError");
      sKeys.put(5, "cgiResponseWarning");
      sKeys.put(6, "connectionState");
      sKeys.put(7, "connectionTitle");
      sKeys.put(8, "continueButtonVisible");
      sKeys.put(9, "description");
      sKeys.put(10, "durationFormatted");
      sKeys.put(11, "editDescriptionMode");
      sKeys.put(12, "hideAssistantView");
      sKeys.put(13, "jumpBackAnimationEvent");
      sKeys.put(14, "jumpForwardAnimationEvent");
      sKeys.put(15, "jumpForwardEnabled");
      sKeys.put(16, "loadingActive");
      sKeys.put(17, "locationEnabled");
      sKeys.put(18, "locationEnd");
      sKeys.put(19, "locationStart");
      sKeys.put(20, "pairingInterrupted");
      sKeys.put(21, "pairingPrompt");
      sKeys.put(22, "pairingState");
      sKeys.put(23, "permissionsListVisible");
      sKeys.put(24, "playPauseEnabled");
      sKeys.put(25, "playVideo");
      sKeys.put(26, "playbackSpeed");
      sKeys.put(27, "playbackTitle");
      sKeys.put(28, "portraitModeOnly");
      sKeys.put(29, "progressFeedbackActive");
      sKeys.put(30, "progressVisibility");
      sKeys.put(31, "readOnlyNotes");
      sKeys.put(32, "scrubViewProgress");
      sKeys.put(33, "seekbarProgress");
      sKeys.put(34, "selectedCategory");
      sKeys.put(35, "slowMotionActive");
      sKeys.put(36, "triggerTimeFormatted");
      sKeys.put(37, "triggerType");
      sKeys.put(38, "triggerTypeVisibility");
      sKeys.put(39, "userInfoVisible");
      sKeys.put(40, "userName");
      sKeys.put(41, "viewModel");
      sKeys.put(42, "welcomeScreenBackground");
      sKeys.put(43, "welcomeStartButtonText");
      sKeys.put(44, "welcomeTitle");
    }
  }

  /**
   * Keys repeat the tag literals tested in getDataBinder and values are the matching R.layout ids,
   * making this table the inverse of those tag checks. The capacity of 10 matches its ten entries.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout/assistant_fragment_0", com.dortedex.bwc.R.layout.assistant_fragment);
      sKeys.put("layout/base_video_fragment_0", com.dortedex.bwc.R.layout.base_video_fragment);
      sKeys.put("layout/bwa_activity_0", com.dortedex.bwc.R.layout.bwa_activity);
      sKeys.put("layout/connect_fragment_0", com.dortedex.bwc.R.layout.connect_fragment);
      sKeys.put("layout/daily_use_fragment_0", com.dortedex.bwc.R.layout.daily_use_fragment);
      sKeys.put("layout/details_fragment_0", com.dortedex.bwc.R.layout.details_fragment);
      sKeys.put("layout/live_fragment_0", com.dortedex.bwc.R.layout.live_fragment);
      sKeys.put("layout/playback_fragment_0", com.dortedex.bwc.R.layout.playback_fragment);
      sKeys.put("layout/playback_video_fragment_0", com.dortedex.bwc.R.layout.playback_video_fragment);
      sKeys.put("layout/welcome_fragment_0", com.dortedex.bwc.R.layout.welcome_fragment);
    }
  }
}
