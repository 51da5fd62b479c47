/*
 * Exposes the app detail views as public final fields for a data-binding class. The constructor
 * forwards the binding component, root and local field count to ViewDataBinding and stores the
 * download button, icon, title, star bar, version and info views.
 */
package com.alrevia.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.alrevia.widgets.DownloadProgressButton;
import com.alrevia.widgets.StarBarView;

public abstract class AbstractAppDetailBinding extends ViewDataBinding {
  public final DownloadProgressButton downloadButton;
  
  public final ImageView iconView;
  
  public final TextView infoView;
  
  public final StarBarView starBar;
  
  public final TextView titleView;
  
  public final TextView versionView;
  
  /**
   * Callers must pass each view at its named position, as the indexed casts in AppDetailBinding
   * do.
   */
  protected AbstractAppDetailBinding(Object bindingComponent, View root, int localFieldCount, TextView aqrzTextV, DownloadProgressButton downloadBtnV, TextView gfrzTextV, ImageView mainIconV, TextView mainInfoTitleV, TextView mainInfoV, StarBarView starBarV, TextView titleV, TextView versionV, TextView ykqTextV) {
    super(bindingComponent, root, localFieldCount);
    this.downloadButton = downloadBtnV;
    this.iconView = mainIconV;
    this.titleView = titleV;
    this.starBar = starBarV;
    this.versionView = versionV;
    this.infoView = mainInfoV;
  }
}
