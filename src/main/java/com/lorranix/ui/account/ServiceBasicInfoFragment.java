/*
 * Shows one provider entry taken from the host ThreeTabFragmentActivity: an image, a description,
 * an optional price and an optional HTML intro. The entry is read from the host in onCreate,
 * onCreateView and onResume, but only onCreateView fills the views. An entry picked up in onResume
 * is therefore shown only after the view is rebuilt. setFlagBusy sets the flag that setImage
 * passes to the image loader.
 */
package com.lorranix.ui.account;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.ProviderEntry;
import com.lorranix.util.AppLog;

import java.text.DecimalFormat;

public class ServiceBasicInfoFragment extends SherlockFragment {

  private ImageLoader imageLoader;

  private ImageView iv_goods_exhibition;
  private TextView tv_discription;
  private TextView tv_price;
  private TextView tv_intro;
  private RelativeLayout rl_intro;
  private ProviderEntry providerEntry;

  private View view;
  private boolean mBusy = false;

  private void setImage(ImageView imageView, String item) {
    if (!mBusy) {
      imageLoader.DisplayImage(item, imageView, false);// load image
    } else {
      imageLoader.DisplayImage(item, imageView, true);// load image
    }
  }

  public void setFlagBusy(boolean flag) {
    mBusy = flag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The host must be a ThreeTabFragmentActivity, otherwise this cast throws.
    providerEntry = ((ThreeTabFragmentActivity) getActivity()).getEntry();

    imageLoader = new ImageLoader(getActivity());
    imageLoader.setLoadHD(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    
    providerEntry = ((ThreeTabFragmentActivity) getActivity()).getEntry();
    AppLog.i("TT", "-- ServiceBasicInfoFragment  onCreateView --");
    view = inflater.inflate(R.layout.service_basic_info, container, false);
    iv_goods_exhibition = (ImageView) view
        .findViewById(R.id.iv_goods_exhibition);
    tv_discription = (TextView) view.findViewById(R.id.tv_discription);
    rl_intro = (RelativeLayout) view.findViewById(R.id.rl_intro);
    tv_price = (TextView) view.findViewById(R.id.tv_price);
    tv_intro = (TextView) view.findViewById(R.id.tv_intro);

    // The default drawable shows unless setImage below replaces it.
    iv_goods_exhibition.setImageResource(R.drawable.service_def);

    String intro = null != providerEntry ? providerEntry.getIntro() : null;
    AppLog.i("TT", "--intro--" + intro);
    // The intro views are only ever made visible here. With an empty or missing intro, they keep
    // the visibility set in the layout.
    if (!TextUtils.isEmpty(intro)) {
      tv_intro.setVisibility(View.VISIBLE);
      rl_intro.setVisibility(View.VISIBLE);
      String intros = intro;
      // "<!@->" marks a line break in the intro text
      if (intro.indexOf("<!@->") > -1) {
        // replaceAll reads the marker as a regular expression. None of its characters are special
        // there, so it matches literally.
        intros = intro.replaceAll("<!@->", "<br/>");
      }
      AppLog.i("TT", "-- replay --" + intros);
      // Html.fromHtml turns the inserted break tags into line breaks.
      tv_intro.setText(Html.fromHtml(intros));
    }

    if (null != providerEntry) {

      ProviderEntry.LowestPrice lowestPrice = providerEntry.getLowestPrice();

      StringBuilder sb = new StringBuilder();
      // Three tabs are put before the content to indent its first line.
      sb.append("\t").append("\t").append("\t");
      tv_discription.setText(sb.append(providerEntry.getContent()).toString());

      if (null != lowestPrice) {
        AppLog.i("TT",
            "--providerEntry-getPrice-" + providerEntry.getLowestPrice().getPrice());
        // The price string is parsed as a double, so a non-numeric value throws
        // NumberFormatException. For example, "1999" is shown as "1999.00" after the currency
        // mark.
        if (!TextUtils.isEmpty(lowestPrice.getPrice())) {
          DecimalFormat df = new DecimalFormat("0.00");
          String price = getResources().getString(R.string.rmb_mark)
              + df.format(Double.parseDouble(lowestPrice.getPrice()));
          tv_price.setVisibility(View.VISIBLE);
          tv_price.setText(price);
        }
      }

      setImage(iv_goods_exhibition, providerEntry.getImage1());
    }
    
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    providerEntry = ((ThreeTabFragmentActivity) getActivity()).getEntry();
  }
}
