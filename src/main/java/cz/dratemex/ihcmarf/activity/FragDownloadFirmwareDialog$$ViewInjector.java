/*
 * Binds the eight view fields of FragDownloadFirmwareDialog to views found by id under a source
 * view, and sets them back to null in reset. findRequiredView receives each field's name for the
 * error it raises when a view is missing. Field and id names differ in places, for example
 * iv_donwload takes R.id.iv_download and tv_localVersion takes R.id.tv_downloadedVersion.
 */
package cz.dratemex.ihcmarf.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import cz.dratemex.ihc_marfpromo.R;

/**
 * This class injects all butterknife-injected Views & Layouts of FragDownloadFirmwareDialog
 * for easy access to all layout elements.
 */
public class FragDownloadFirmwareDialog$$ViewInjector implements butterknife.ButterKnife.Injector<FragDownloadFirmwareDialog> {
  /**
   * The dialog calls ButterKnife.inject(this, mainView) once per component view. The fields are
   * therefore rebound on every call and end up pointing at the most recently bound component's
   * views.
   */
  public void inject(Finder finder, FragDownloadFirmwareDialog target, Object source) {
    target.iv_donwload = (ImageView) finder.findRequiredView(source, R.id.iv_download, "field 'iv_donwload'");
    target.iv_delete = (ImageView) finder.findRequiredView(source, R.id.iv_delete, "field 'iv_delete'");
    target.tv_localVersion = (TextView) finder.findRequiredView(source, R.id.tv_downloadedVersion, "field 'tv_localVersion'");
    target.tv_localVersionLabel = (TextView) finder.findRequiredView(source, R.id.tv_downloadedVersionLabel, "field 'tv_localVersionLabel'");
    target.tv_serverVersion = (TextView) finder.findRequiredView(source, R.id.tv_serverVersion, "field 'tv_serverVersion'");
    target.tv_component = (TextView) finder.findRequiredView(source, R.id.tv_component, "field 'tv_component'");
    target.ll_localVersion = (LinearLayout) finder.findRequiredView(source, R.id.ll_localVersion, "field 'll_localVersion'");
    target.ll_serverVersion = (LinearLayout) finder.findRequiredView(source, R.id.ll_serverVersion, "field 'll_serverVersion'");
  }

  /**
   * After reset all eight fields are null, so the dialog must not touch them until inject runs
   * again.
   */
  public void reset(FragDownloadFirmwareDialog target) {
    target.iv_donwload = null;
    target.iv_delete = null;
    target.tv_localVersion = null;
    target.tv_localVersionLabel = null;
    target.tv_serverVersion = null;
    target.tv_component = null;
    target.ll_localVersion = null;
    target.ll_serverVersion = null;
  }
}
