/*
 * Holds the home screen's views as public final fields, so HomeAct reaches them without looking
 * them up. A subclass supplies each view when it calls this constructor.
 */
package com.alrevia.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The home screen's views (activity_main) as public final fields, set once at construction.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  public final RecyclerView appsRv;

  public final RecyclerView kindRv;

  /**
   * The text that HomeAct fills with AppManager's messages.
   */
  public final TextView netSpeedValv;

  /**
   * The overview's icon and name show the app of the task that started most recently.
   */
  public final ImageView overviewAppIcon;

  public final TextView overviewAppName;

  public final TextView overviewProgress;

  public final TextView overviewTotalProgress;

  /**
   * The download overview panel, which HomeAct shows on a new task and hides when none remain.
   */
  public final LinearLayout progressOverviewV;

  /**
   * Shows the tips returned when activation fails.
   */
  public final TextView taskTipsV;

  /**
   * Parameters are in alphabetical order of the view id names.
   */
  protected ActivityMainBinding(Object bindingComponent, View root, int localFieldCount, RecyclerView appsRv, RecyclerView kindRv, TextView netSpeedValv, ImageView overviewAppIcon, TextView overviewAppName, TextView overviewProgress, TextView overviewTotalProgress, LinearLayout progressOverviewV, TextView taskTipsV) {
    // localFieldCount is passed through to ViewDataBinding unchanged.
    super(bindingComponent, root, localFieldCount);
    this.appsRv = appsRv;
    this.kindRv = kindRv;
    this.netSpeedValv = netSpeedValv;
    this.overviewAppIcon = overviewAppIcon;
    this.overviewAppName = overviewAppName;
    this.overviewProgress = overviewProgress;
    this.overviewTotalProgress = overviewTotalProgress;
    this.progressOverviewV = progressOverviewV;
    this.taskTipsV = taskTipsV;
  }
}
