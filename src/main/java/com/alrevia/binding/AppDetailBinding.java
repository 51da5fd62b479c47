/*
 * Builds the app detail binding by mapping the views under the root into an array, placing each
 * one by its id in viewIdsMap, and handing them to the parent constructor by index. It has no
 * bound variables, so executeBindings only clears the dirty flag. hasPendingBindings reports
 * whether that flag is set, and invalidateAll sets it and asks for a rebind. A new binding starts
 * dirty and requests a rebind from its constructor.
 */
package com.alrevia.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.android.store.R;
import com.alrevia.widgets.DownloadProgressButton;
import com.alrevia.widgets.StarBarView;

public class AppDetailBinding extends AbstractAppDetailBinding {
  private static final ViewDataBinding.IncludedLayouts includes = null;
  
  private static final SparseIntArray viewIdsMap = new SparseIntArray();
  
  /**
   * Starting at -1 makes hasPendingBindings() report pending changes until executeBindings()
   * resets the flag to 0.
   */
  private long dirtyFlags = -1;
  
  private final RelativeLayout root;
  
  public AppDetailBinding(DataBindingComponent bindingComponent, View root) {
    // There are 11 slots: index 0 for the root, plus the ten view ids placed in viewIdsMap at
    // indexes 1 to 10.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, includes, viewIdsMap));
  }
  
  @Override
  protected void executeBindings() {
    synchronized (this) {
      this.dirtyFlags = 0L;
      return;
    } 
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (this.dirtyFlags != 0L)
        return true; 
      return false;
    } 
  }
  
  public void invalidateAll() {
    synchronized (this) {
      this.dirtyFlags = 1L;
    } 
    // The flag is set under the lock, and requestRebind() runs only after the lock is released.
    requestRebind();
  }
  
  private AppDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast index matches a viewIdsMap entry; for example, bindings[8] is download_btn_v and
    // bindings[1] is main_icon_v.
    super(bindingComponent, root, 0, (TextView)bindings[5], (DownloadProgressButton)bindings[8], (TextView)bindings[4], (ImageView)bindings[1], (TextView)bindings[9], (TextView)bindings[10], (StarBarView)bindings[3], (TextView)bindings[2], (TextView)bindings[7], (TextView)bindings[6]);
    this.root = (RelativeLayout)bindings[0];
    // The root's tag is cleared before setRootTag tags the root with this binding.
    this.root.setTag(null);
    setRootTag(root);
    // Marks the new binding dirty and requests its first rebind.
    invalidateAll();
  }
  
  static {
    viewIdsMap.put(R.id.main_icon_v, 1);
    viewIdsMap.put(R.id.main_title_v, 2);
    viewIdsMap.put(R.id.main_star_v, 3);
    viewIdsMap.put(R.id.gfrz_text_v, 4);
    viewIdsMap.put(R.id.aqrz_text_v, 5);
    viewIdsMap.put(R.id.ykq_text_v, 6);
    viewIdsMap.put(R.id.main_ver_v, 7);
    viewIdsMap.put(R.id.download_btn_v, 8);
    viewIdsMap.put(R.id.main_info_title_v, 9);
    viewIdsMap.put(R.id.main_info_v, 10);
  }
}
