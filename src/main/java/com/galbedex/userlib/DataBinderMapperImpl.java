/*
 * Turns Android layout resource ids and root-view tags into this module's twelve data-binding
 * classes. getDataBinder first maps the resource id to a small local index through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the view's tag equals the expected
 * "layout/<name>_0" string before it builds the matching binding. getLayoutId goes the other way,
 * from tag string to resource id, and convertBrIdToString turns binding variable ids into names.
 * The two static tables and the switch must list the same layouts with the same tag strings, or
 * one direction will find a layout the other rejects.
 */
package com.galbedex.userlib;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galbedex.userlib.databinding.ActivityActivationBindingImpl;
import com.galbedex.userlib.databinding.ActivityLoadingBindingImpl;
import com.galbedex.userlib.databinding.ActivityLoginBindingImpl;
import com.galbedex.userlib.databinding.ActivityRegisterBindingImpl;
import com.galbedex.userlib.databinding.ActivityResetPwdBindingImpl;
import com.galbedex.userlib.databinding.ActivityUpdatePwdBindingImpl;
import com.galbedex.userlib.databinding.ActivityUserInfoBindingImpl;
import com.galbedex.userlib.databinding.AdapterAirRouteBindingImpl;
import com.galbedex.userlib.databinding.AdapterLocalAirRouteBindingImpl;
import com.galbedex.userlib.databinding.FragmentAirRouteBindingImpl;
import com.galbedex.userlib.databinding.FragmentCloudAirRouteBindingImpl;
import com.galbedex.userlib.databinding.FragmentLocalAirRouteBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices run from 1 to 12 and never use 0, because SparseIntArray.get returns 0 for a
   * missing key, and 0 is read as "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYACTIVATION = 1;

  private static final int LAYOUT_ACTIVITYLOADING = 2;

  private static final int LAYOUT_ACTIVITYLOGIN = 3;

  private static final int LAYOUT_ACTIVITYREGISTER = 4;

  private static final int LAYOUT_ACTIVITYRESETPWD = 5;

  private static final int LAYOUT_ACTIVITYUPDATEPWD = 6;

  private static final int LAYOUT_ACTIVITYUSERINFO = 7;

  private static final int LAYOUT_ADAPTERAIRROUTE = 8;

  private static final int LAYOUT_ADAPTERLOCALAIRROUTE = 9;

  private static final int LAYOUT_FRAGMENTAIRROUTE = 10;

  private static final int LAYOUT_FRAGMENTCLOUDAIRROUTE = 11;

  private static final int LAYOUT_FRAGMENTLOCALAIRROUTE = 12;

  /**
   * Keys are R.layout resource ids and values are the local indices above; 12 is only the starting
   * capacity, matching the entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_activation, LAYOUT_ACTIVITYACTIVATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_loading, LAYOUT_ACTIVITYLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register, LAYOUT_ACTIVITYREGISTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_reset_pwd, LAYOUT_ACTIVITYRESETPWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_update_pwd, LAYOUT_ACTIVITYUPDATEPWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_info, LAYOUT_ACTIVITYUSERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_air_route, LAYOUT_ADAPTERAIRROUTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_local_air_route, LAYOUT_ADAPTERLOCALAIRROUTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_air_route, LAYOUT_FRAGMENTAIRROUTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cloud_air_route, LAYOUT_FRAGMENTCLOUDAIRROUTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_local_air_route, LAYOUT_FRAGMENTLOCALAIRROUTE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_login gives 3 and selects the activity_login case; any
    // resource id not put in the table gives 0 and skips straight to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Every known layout needs a tag, so a null tag throws before the switch, whatever the
      // layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYACTIVATION: {
          // Calling equals on the literal means a tag that is not a String just fails the match
          // instead of throwing a cast error; a wrong tag throws IllegalArgumentException naming
          // the tag received.
          if ("layout/activity_activation_0".equals(tag)) {
            return new ActivityActivationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_activation is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOADING: {
          if ("layout/activity_loading_0".equals(tag)) {
            return new ActivityLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTER: {
          if ("layout/activity_register_0".equals(tag)) {
            return new ActivityRegisterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYRESETPWD: {
          if ("layout/activity_reset_pwd_0".equals(tag)) {
            return new ActivityResetPwdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_reset_pwd is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUPDATEPWD: {
          if ("layout/activity_update_pwd_0".equals(tag)) {
            return new ActivityUpdatePwdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_update_pwd is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYUSERINFO: {
          if ("layout/activity_user_info_0".equals(tag)) {
            return new ActivityUserInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_user_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERAIRROUTE: {
          if ("layout/adapter_air_route_0".equals(tag)) {
            return new AdapterAirRouteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_air_route is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERLOCALAIRROUTE: {
          if ("layout/adapter_local_air_route_0".equals(tag)) {
            return new AdapterLocalAirRouteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_local_air_route is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAIRROUTE: {
          if ("layout/fragment_air_route_0".equals(tag)) {
            return new FragmentAirRouteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_air_route is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCLOUDAIRROUTE: {
          if ("layout/fragment_cloud_air_route_0".equals(tag)) {
            return new FragmentCloudAirRouteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_cloud_air_route is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOCALAIRROUTE: {
          if ("layout/fragment_local_air_route_0".equals(tag)) {
            return new FragmentLocalAirRouteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_local_air_route is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for resource ids absent from the table, since each index from 1 to 12 has a
    // case that either returns or throws.
    return null;
  }

  /**
   * Null or empty arrays return null; for a known layout only the first view's tag is checked, and
   * no case builds a binding from several roots, so the result is null whenever nothing is thrown.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 at once, the same value as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // The null check is needed before unboxing: a tag that is not a key gives a null Integer,
    // which would throw NullPointerException if returned as int. For example,
    // "layout/activity_login_0" returns R.layout.activity_login.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a missing key, so any id outside 0 to 3 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list is sized for its single entry, and each call builds a new list and a new mapper
    // instance.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Both nested holders fill their tables on first use of the class, so the maps are not built
   * until a lookup needs them.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      // Id 0 is the "_all" entry; ids 1 to 3 are the binding variable names click, item and
      // viewModel.
      sKeys.put(0, "_all");
      sKeys.put(1, "click");
      sKeys.put(2, "item");
      sKeys.put(3, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Keys must be the exact tag strings tested in getDataBinder; a mismatch makes getLayoutId
     * return 0 for a layout that getDataBinder would otherwise accept.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/activity_activation_0", R.layout.activity_activation);
      sKeys.put("layout/activity_loading_0", R.layout.activity_loading);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_register_0", R.layout.activity_register);
      sKeys.put("layout/activity_reset_pwd_0", R.layout.activity_reset_pwd);
      sKeys.put("layout/activity_update_pwd_0", R.layout.activity_update_pwd);
      sKeys.put("layout/activity_user_info_0", R.layout.activity_user_info);
      sKeys.put("layout/adapter_air_route_0", R.layout.adapter_air_route);
      sKeys.put("layout/adapter_local_air_route_0", R.layout.adapter_local_air_route);
      sKeys.put("layout/fragment_air_route_0", R.layout.fragment_air_route);
      sKeys.put("layout/fragment_cloud_air_route_0", R.layout.fragment_cloud_air_route);
      sKeys.put("layout/fragment_local_air_route_0", R.layout.fragment_local_air_route);
    }
  }
}
