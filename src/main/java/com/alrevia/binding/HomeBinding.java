/*
 * Creates the home screen binding by mapping the views under the root, by the ids in viewIdsMap,
 * into a ten-slot array, and passing them cast by index to the ActivityMainBinding constructor. It
 * has no bound variables, so executeBindings only resets the dirty flag. hasPendingBindings
 * reports that flag, and invalidateAll sets it before requesting a rebind. Construction ends with
 * the binding dirty and a rebind requested.
 */
package com.alrevia.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.store.R;

public class HomeBinding extends ActivityMainBinding {
  private static final ViewDataBinding.IncludedLayouts includes = null;
  
  private static final SparseIntArray viewIdsMap = new SparseIntArray();
  
  /**
   * Starting at -1 makes hasPendingBindings() report pending changes until executeBindings()
   * resets the flag to 0.
   */
  private long dirtyFlags = -1;
  
  private final RelativeLayout root;
  
  public HomeBinding(DataBindingComponent bindingComponent, View root) {
    // There are 10 slots: the root at index 0 and nine mapped view ids at indexes 1 to 9.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, includes, viewIdsMap));
  }
  
  @Override
  protected void executeBindings() {
    // executeBindings() clears the flag, hasPendingBindings() tests it and invalidateAll() sets
    // it, each under the lock on this.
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
    // requestRebind() runs only after the lock is released.
    requestRebind();
  }
  
  private HomeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts follow the viewIdsMap slots in the parameter order ActivityMainBinding expects;
    // for example, bindings[9] is apps_rv and bindings[1] is kind_rv.
    super(bindingComponent, root, 0, (RecyclerView)bindings[9], (RecyclerView)bindings[1], (TextView)bindings[7], (ImageView)bindings[4], (TextView)bindings[5], (TextView)bindings[6], (TextView)bindings[8], (LinearLayout)bindings[3], (TextView)bindings[2]);
    this.root = (RelativeLayout)bindings[0];
    // The root's tag is cleared before setRootTag attaches this binding to it.
    this.root.setTag(null);
    setRootTag(root);
    // Starts dirty, so a rebind is requested as soon as the binding is built.
    invalidateAll();
  }
  
  static {
    viewIdsMap.put(R.id.kind_rv, 1);
    viewIdsMap.put(R.id.task_tips_v, 2);
    viewIdsMap.put(R.id.progress_overview_v, 3);
    viewIdsMap.put(R.id.overview_app_icon, 4);
    viewIdsMap.put(R.id.overview_app_name, 5);
    viewIdsMap.put(R.id.overview_progress, 6);
    viewIdsMap.put(R.id.net_speed_valv, 7);
    viewIdsMap.put(R.id.overview_total_progress, 8);
    viewIdsMap.put(R.id.apps_rv, 9);
  }
}
