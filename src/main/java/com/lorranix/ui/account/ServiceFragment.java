/*
 * Lists the provider entries of one category and opens a detail screen for the entry tapped. The
 * "flag" argument is a key into the map of entry lists held by the host TwoTabFragmentActivity.
 * The "type" argument picks the row icon and is passed on to the detail screen. The map is fetched
 * in onCreate and the adapter is built in onResume from the list under that key. A row tap bundles
 * the entry's non-empty image URLs, sid and id into an Intent for ThreeTabFragmentActivity.
 */
package com.lorranix.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.ProviderEntry;
import com.lorranix.util.AppLog;
import com.lorranix.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The suppressed lint check is the one that suggests SparseArray for Integer-keyed maps such as
 * proMap.
 */
@SuppressLint("UseSparseArrays")
public class ServiceFragment extends SherlockFragment {

  private ImageLoader imageLoader;

  private ListView list;

  private String type;

  private int FLAG = -1;// key of this page's entries in proMap

  private List<ProviderEntry> entries;
  private ServiceFragmentAdapter adapter;
  /**
   * This empty map is replaced in onCreate by the host's map.
   */
  private Map<Integer, List<ProviderEntry>> proMap = new HashMap<Integer, List<ProviderEntry>>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle bundle = getArguments();
    if (null != bundle) {
      // Bundle.getInt returns 0 for a missing key, so FLAG stays -1 only when there are no
      // arguments at all.
      FLAG = bundle.getInt("flag");
      type = bundle.getString("type");
      AppLog.i("TT", "ServiceFragment--FLAG--" + FLAG);
    }

    imageLoader = new ImageLoader(getActivity());
    imageLoader.setLoadHD(true);

    proMap = ((TwoTabFragmentActivity) getActivity()).getProMap();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Asks the host again if the map it returned in onCreate was null.
    if (null == proMap) {
      proMap = ((TwoTabFragmentActivity) getActivity()).getProMap();
    }

    if (FLAG > -1) {
      if (null != proMap) {
        // The list is looked up and a new adapter built on every resume, so the host's current
        // list shows when the user returns. The ListView was already created in onCreateView,
        // which runs before onResume.
        entries = proMap.get(FLAG);
        adapter = new ServiceFragmentAdapter(getActivity(), entries);
        list.setAdapter(adapter);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.account_order_list, container, false);
    list = (ListView) view.findViewById(R.id.list);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Returns early when Tool.avoidFastClick(800) reports a repeat tap, so one double tap
        // starts a single detail screen.
        if (Tool.avoidFastClick(800)) {
          return;
        }

        // entries is the list the current adapter was built from, so the position picks the tapped
        // row's entry.
        ProviderEntry p = entries.get(position);
        // Image URLs are collected in order from image1 to image5, skipping empty ones. For
        // example, an entry with only image1 and image3 set gives a list of two URLs.
        ArrayList<String> images = new ArrayList<String>();
        if (!TextUtils.isEmpty(p.getImage1())) {
          images.add(p.getImage1());
        }
        if (!TextUtils.isEmpty(p.getImage2())) {
          images.add(p.getImage2());
        }
        if (!TextUtils.isEmpty(p.getImage3())) {
          images.add(p.getImage3());
        }
        if (!TextUtils.isEmpty(p.getImage4())) {
          images.add(p.getImage4());
        }
        if (!TextUtils.isEmpty(p.getImage5())) {
          images.add(p.getImage5());
        }
        Intent i = new Intent(getActivity(), ThreeTabFragmentActivity.class);
        Bundle b = new Bundle();
        b.putString("flag", "SERVICE");
        b.putString("type", type);
        b.putStringArrayList("images", images);
        // The entry's sid is sent under the key "pid", and its numeric id under "id".
        b.putString("pid", p.getSid());
        b.putLong("id", p.getId());

        i.putExtras(b);
        AppLog.i("TT", "--pid--" + entries.get(position).getSid());
        AppLog.i("TT", "--id--" + String.valueOf(entries.get(position).getId()));
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.push_left_in,
            R.anim.push_left_out);
      }
    });

    return view;
  }

  class ViewHolder {
    ImageView iv_display;
    TextView tv_name;
    TextView tv_description;
    ImageView iv_service_icon;
  }

  private boolean mBusy = false;

  private void setImage(ImageView imageView, String item) {
    if (!mBusy) {
      imageLoader.DisplayImage(item, imageView, false);// load image
    } else {
      imageLoader.DisplayImage(item, imageView, true);// load image
    }
  }

  /**
   * Changes which flag setImage passes to the image loader for rows bound after this call.
   */
  public void setFlagBusy(boolean flag) {
    mBusy = flag;
  }

  class ServiceFragmentAdapter extends BaseAdapter {

    private List<ProviderEntry> entries;
    private Context context;
    private LayoutInflater inflater;

    public ServiceFragmentAdapter(Context context, List<ProviderEntry> entries) {
      this.context = context;
      this.entries = entries;
      inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      return entries.size();
    }

    @Override
    public Object getItem(int position) {
      return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      ViewHolder h;

      if (null == view) {
        h = new ViewHolder();
        view = inflater.inflate(R.layout.service_item, null);
        h.iv_display = (ImageView) view.findViewById(R.id.iv_display);
        h.iv_service_icon = (ImageView) view
            .findViewById(R.id.iv_service_icon);
        h.tv_name = (TextView) view.findViewById(R.id.tv_name);
        h.tv_description = (TextView) view
            .findViewById(R.id.tv_description);

        view.setTag(h);
      } else {
        h = (ViewHolder) view.getTag();
      }

      // Only "CRUISE" and "HELICOPTER" set an icon. Other types leave the icon already on the
      // view.
      if ("CRUISE".equals(type)) {
        h.iv_service_icon.setImageResource(R.drawable.ship_icon);
      }

      if ("HELICOPTER".equals(type)) {
        h.iv_service_icon.setImageResource(R.drawable.helicopter_icon);
      }
      // The default image is set before loading, so a recycled row doesn't keep showing the
      // previous entry's image.
      h.iv_display.setImageResource(R.drawable.service_def);
      setImage(h.iv_display, entries.get(position).getImage1());
      h.tv_name.setText(entries.get(position).getName());
      h.tv_description.setText(entries.get(position).getRemark());
      return view;
    }

  }

  /**
   * Needs the adapter that onResume builds, so it must not be called before the first onResume.
   */
  public void refresh() {
    adapter.notifyDataSetChanged();
    list.setAdapter(adapter);
  }
}
