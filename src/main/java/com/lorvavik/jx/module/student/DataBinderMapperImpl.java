/*
 * Binds inflated layouts of this module to their binding classes for the androidx data binding
 * framework, and translates between tag strings, layout ids and binding variable ids. Each layout
 * is registered in three places that must agree: a private positive code, the
 * INTERNAL_LAYOUT_ID_LOOKUP entry from R.layout id to that code, and the tag literal checked in
 * getDataBinder and listed in InnerLayoutIdLookup. getDataBinder first maps the layout id to a
 * code, then requires the root view's tag to match the expected literal before constructing the
 * binding. getLayoutId runs the opposite way, from tag to layout id, and convertBrIdToString names
 * the ids declared in BR.
 */
package com.lorvavik.jx.module.student;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lorvavik.jx.module.student.databinding.HdAiServiceFragmentBindingImpl;
import com.lorvavik.jx.module.student.databinding.ItemMachinePageBindingImpl;
import com.lorvavik.jx.module.student.databinding.ItemServiceBindingImpl;
import com.lorvavik.jx.module.student.databinding.ServiceActivityHardwareServiceBindingImpl;
import com.lorvavik.jx.module.student.databinding.ServiceActivitySoftwareServiceBindingImpl;
import com.lorvavik.jx.module.student.databinding.ServiceLayoutMessageIconBindingImpl;
import com.lorvavik.jx.module.student.databinding.ViewBinderMachinesBindingImpl;
import com.lorvavik.jx.module.student.databinding.ViewBinderMachinesTitleBindingImpl;
import com.lorvavik.jx.module.student.databinding.ViewBinderStudentMachineInfoBindingImpl;
import com.lorvavik.jx.module.student.databinding.ViewBinderStudentMachineNameBindingImpl;
import com.lorvavik.jx.module.student.databinding.ViewHolderMachineTitleBindingImpl;
import com.lorvavik.jx.module.student.databinding.ViewHolderPartItemBindingImpl;
import com.lorvavik.jx.module.student.databinding.ViewholderAiServiceMemberZoneBindingImpl;
import com.lorvavik.jx.module.student.databinding.ViewholderAiServiceSoftWareServiceBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * These private codes only need to be distinct and above zero, because getDataBinder treats a
   * code of 0 as a layout from outside this module. Their order does not matter, so 13 and 14
   * sitting before 11 and 12 changes nothing.
   */
  private static final int LAYOUT_HDAISERVICEFRAGMENT = 1;

  private static final int LAYOUT_ITEMMACHINEPAGE = 2;

  private static final int LAYOUT_ITEMSERVICE = 3;

  private static final int LAYOUT_SERVICEACTIVITYHARDWARESERVICE = 4;

  private static final int LAYOUT_SERVICEACTIVITYSOFTWARESERVICE = 5;

  private static final int LAYOUT_SERVICELAYOUTMESSAGEICON = 6;

  private static final int LAYOUT_VIEWBINDERMACHINES = 7;

  private static final int LAYOUT_VIEWBINDERMACHINESTITLE = 8;

  private static final int LAYOUT_VIEWBINDERSTUDENTMACHINEINFO = 9;

  private static final int LAYOUT_VIEWBINDERSTUDENTMACHINENAME = 10;

  private static final int LAYOUT_VIEWHOLDERAISERVICEMEMBERZONE = 13;

  private static final int LAYOUT_VIEWHOLDERAISERVICESOFTWARESERVICE = 14;

  private static final int LAYOUT_VIEWHOLDERMACHINETITLE = 11;

  private static final int LAYOUT_VIEWHOLDERPARTITEM = 12;

  /**
   * Keys are R.layout ids and values are the private codes. The capacity of 14 matches the
   * fourteen entries put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hd_ai_service_fragment, LAYOUT_HDAISERVICEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_machine_page, LAYOUT_ITEMMACHINEPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_service, LAYOUT_ITEMSERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.service_activity_hardware_service, LAYOUT_SERVICEACTIVITYHARDWARESERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.service_activity_software_service, LAYOUT_SERVICEACTIVITYSOFTWARESERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.service_layout_message_icon, LAYOUT_SERVICELAYOUTMESSAGEICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_binder_machines, LAYOUT_VIEWBINDERMACHINES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_binder_machines_title, LAYOUT_VIEWBINDERMACHINESTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_binder_student_machine_info, LAYOUT_VIEWBINDERSTUDENTMACHINEINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_binder_student_machine_name, LAYOUT_VIEWBINDERSTUDENTMACHINENAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_holder_machine_title, LAYOUT_VIEWHOLDERMACHINETITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_holder_part_item, LAYOUT_VIEWHOLDERPARTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.viewholder_ai_service_member_zone, LAYOUT_VIEWHOLDERAISERVICEMEMBERZONE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.viewholder_ai_service_soft_ware_service, LAYOUT_VIEWHOLDERAISERVICESOFTWARESERVICE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a key it lacks, so a layout id not registered here skips
    // the block and the method returns null instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A null tag throws before any layout matching, even for a layout that would otherwise be
      // accepted.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its exact tag literal. For example, layoutId R.layout.item_service
      // looks up code 3, and a root tag of "layout/item_service_0" yields an
      // ItemServiceBindingImpl. Any other tag, such as "layout/item_service_1", reaches the
      // IllegalArgumentException, whose message includes the tag that was received.
      switch(localizedLayoutId) {
        case  LAYOUT_HDAISERVICEFRAGMENT: {
          if("layout/hd_ai_service_fragment_0".equals(tag)) {
            return new HdAiServiceFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for hd_ai_service_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMACHINEPAGE: {
          if("layout/item_machine_page_0".equals(tag)) {
            return new ItemMachinePageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_machine_page is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSERVICE: {
          if("layout/item_service_0".equals(tag)) {
            return new ItemServiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_service is invalid. Received: " + tag);
        }
        case  LAYOUT_SERVICEACTIVITYHARDWARESERVICE: {
          if("layout/service_activity_hardware_service_0".equals(tag)) {
            return new ServiceActivityHardwareServiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for service_activity_hardware_service is invalid. Received: " + tag);
        }
        case  LAYOUT_SERVICEACTIVITYSOFTWARESERVICE: {
          if("layout/service_activity_software_service_0".equals(tag)) {
            return new ServiceActivitySoftwareServiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for service_activity_software_service is invalid. Received: " + tag);
        }
        case  LAYOUT_SERVICELAYOUTMESSAGEICON: {
          if("layout/service_layout_message_icon_0".equals(tag)) {
            return new ServiceLayoutMessageIconBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for service_layout_message_icon is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBINDERMACHINES: {
          if("layout/view_binder_machines_0".equals(tag)) {
            return new ViewBinderMachinesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_binder_machines is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBINDERMACHINESTITLE: {
          if("layout/view_binder_machines_title_0".equals(tag)) {
            return new ViewBinderMachinesTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_binder_machines_title is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBINDERSTUDENTMACHINEINFO: {
          if("layout/view_binder_student_machine_info_0".equals(tag)) {
            return new ViewBinderStudentMachineInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_binder_student_machine_info is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWBINDERSTUDENTMACHINENAME: {
          if("layout/view_binder_student_machine_name_0".equals(tag)) {
            return new ViewBinderStudentMachineNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_binder_student_machine_name is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOLDERMACHINETITLE: {
          if("layout/view_holder_machine_title_0".equals(tag)) {
            return new ViewHolderMachineTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_holder_machine_title is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOLDERPARTITEM: {
          if("layout/view_holder_part_item_0".equals(tag)) {
            return new ViewHolderPartItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_holder_part_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOLDERAISERVICEMEMBERZONE: {
          if("layout/viewholder_ai_service_member_zone_0".equals(tag)) {
            return new ViewholderAiServiceMemberZoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for viewholder_ai_service_member_zone is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWHOLDERAISERVICESOFTWARESERVICE: {
          if("layout/viewholder_ai_service_soft_ware_service_0".equals(tag)) {
            return new ViewholderAiServiceSoftWareServiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for viewholder_ai_service_soft_ware_service is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id has no code here, since every case either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Returning early for a null or empty array guarantees that views[0] below is never read from
    // an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined. The tags of any other views in the array are not
      // checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // This switch has no cases, so a registered layout whose first view carries a non-null tag
      // still ends at return null. The only other outcome is the exception for a null tag.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 is the "not found" value here, matching the convention that a code of 0 means the layout
    // is not this module's.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A tag missing from the table gives a null Integer, which maps to 0 instead of being unboxed
    // into a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0 and 1.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The returned list holds a single mapper from the androidx data binding base adapters
    // library, which is returned alongside this one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: the JVM initialises its static table only on first access to sKeys, so the table
   * is built when convertBrIdToString is first called.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // These entries mirror BR._all and BR.vm, and they must change together with BR or lookups
      // will return the wrong name or null.
      sKeys.put(0, "_all");
      sKeys.put(1, "vm");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag literals that getDataBinder compares against. Adding a layout
     * means updating this table, INTERNAL_LAYOUT_ID_LOOKUP, the code constants and the switch
     * together.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      sKeys.put("layout/hd_ai_service_fragment_0", R.layout.hd_ai_service_fragment);
      sKeys.put("layout/item_machine_page_0", R.layout.item_machine_page);
      sKeys.put("layout/item_service_0", R.layout.item_service);
      sKeys.put("layout/service_activity_hardware_service_0", R.layout.service_activity_hardware_service);
      sKeys.put("layout/service_activity_software_service_0", R.layout.service_activity_software_service);
      sKeys.put("layout/service_layout_message_icon_0", R.layout.service_layout_message_icon);
      sKeys.put("layout/view_binder_machines_0", R.layout.view_binder_machines);
      sKeys.put("layout/view_binder_machines_title_0", R.layout.view_binder_machines_title);
      sKeys.put("layout/view_binder_student_machine_info_0", R.layout.view_binder_student_machine_info);
      sKeys.put("layout/view_binder_student_machine_name_0", R.layout.view_binder_student_machine_name);
      sKeys.put("layout/view_holder_machine_title_0", R.layout.view_holder_machine_title);
      sKeys.put("layout/view_holder_part_item_0", R.layout.view_holder_part_item);
      sKeys.put("layout/viewholder_ai_service_member_zone_0", R.layout.viewholder_ai_service_member_zone);
      sKeys.put("layout/viewholder_ai_service_soft_ware_service_0", R.layout.viewholder_ai_service_soft_ware_service);
    }
  }
}
