/*
 * Shows a list for picking a country, province or city and sends the chosen city back to the
 * activity that opened the list. When opened without an area list, the activity builds a top-level
 * list: a title row, a location row at index 1, a second title row, then the areas from CityCache.
 * In that mode it also asks for location permission and takes a location from LocationHelper.
 * LocateTask turns that location into a city and puts it in row 1. Tapping a country or province
 * opens this activity again with that area's children, and tapping a city starts the caller's
 * activity.
 */
package com.torritix.beethoven.location.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.location.adapter.CityAdapter;
import com.torritix.beethoven.location.helper.LocationHelper;
import com.torritix.beethoven.location.model.AreaTemplate;
import com.torritix.beethoven.model.profile.city.AreaModel;
import com.torritix.beethoven.model.profile.city.CityModel;
import com.torritix.beethoven.model.profile.city.CountryModel;
import com.torritix.beethoven.model.profile.city.ProvinceModel;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.impl.cache.CityCache;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CityActivity extends UI implements LocationListener {

    /**
     * Intent extra keys: the caller's package and class name travel through every nested picker so
     * the final city reaches the first caller.
     */
    private static String PACKAGE_NAME = "PACKAGE_NAME";
    private static String CLASS_NAME = "CLASS_NAME";
    private static String EXTRA_DATA = "EXTRA_DATA";

    private CityAdapter adapter;
    private ListView listView;
    /**
     * Null or empty means top-level mode; otherwise it is the sub-area list that a parent picker
     * passed in.
     */
    private List<? extends AreaModel> data;
    /**
     * Shared by reference with the adapter; in top-level mode LocateTask relies on the location
     * row being at index 1.
     */
    private List<AreaTemplate> items = new ArrayList<>();

    /**
     * 打开城市选择界面
     * @param context
     */
    public final static void start(Context context) {
        // Records the calling context's own package and class, so a picked city is delivered back
        // to the activity that opened the picker.
        Intent intent = new Intent();
        intent.setClass(context, CityActivity.class);
        intent.putExtra(PACKAGE_NAME, context.getPackageName());
        intent.putExtra(CLASS_NAME, context.getClass().getCanonicalName());
        context.startActivity(intent);
    }

    /**
     * 打开城市选择界面
     * @param context
     */
    public final static void start(Context context, String packageName, String className, ArrayList<? extends AreaModel> extras) {
        // Used when drilling down; the list goes in as a Serializable extra, so its elements must
        // be serializable too.
        Intent intent = new Intent();
        intent.setClass(context, CityActivity.class);
        intent.putExtra(PACKAGE_NAME, packageName);
        intent.putExtra(CLASS_NAME, className);
        intent.putExtra(EXTRA_DATA, extras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city);

        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.city;
        setToolBar(R.id.toolbar, options);

        // Null when the picker was opened with the single-argument start, which selects top-level
        // mode.
        this.data = (ArrayList<AreaModel>) getIntent().getSerializableExtra(EXTRA_DATA);
        initUI();
    }

    private void initUI() {
        if(data==null || data.size()==0) {
            // 启动定位
            LocationHelper.init(this);

            // LocationHelper.init must come before getLocation, because getLocation registers
            // whatever listener init stored. If permission is denied, nothing runs and the
            // location row keeps its placeholder.
            Acp.getInstance(NimUIKit.getContext()).request(new AcpOptions.Builder().setPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION).build(), new AcpListener() {
                @Override
                public void onGranted() {
                    new LocateTask().execute(LocationHelper.getLocation());
                }

                @Override
                public void onDenied(List<String> permissions) {

                }
            });
        }

        // Items must be filled before the adapter is built, because the adapter keeps this same
        // list instead of a copy.
        initItems();

        adapter = new CityAdapter(this, items);
        listView = findViewById(R.id.list_city);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because adapter positions equal list indices; getItemId returns the
                // position.
                onListItemClick(items.get(position));
            }
        });
    }

    private void initItems() {
        items.clear();
        if(data==null || data.size()==0) {
            items.add(new AreaTemplate(getString(R.string.location_now)));
            items.add(AreaTemplate.makeLocation());
            items.add(new AreaTemplate(getString(R.string.all_cities)));

            data = CityCache.getInstance().getAllCities();

            // If the cache holds just one country and its code is "CN", its provinces are listed
            // directly and the country level is skipped.
            if(data.size()==1 && data.get(0).getCode().equals("CN")) {
                data = ((CountryModel)data.get(0)).getProvinces();
            }
        }
        for (AreaModel am : data) {
            items.add(new AreaTemplate(am));
        }
    }

    private void onListItemClick(AreaTemplate m) {
        // Title rows and an unresolved location row have no area, so tapping them does nothing.
        if(m!=null && m.getArea()!=null) {
            if(m.getArea() instanceof CityModel) {
                Intent intent = new Intent();
                intent.setClassName(getIntent().getStringExtra(PACKAGE_NAME), getIntent().getStringExtra(CLASS_NAME));
                intent.putExtra("data", m.getArea());
                // CLEAR_TOP closes the activities above an existing instance of the target,
                // including the stacked pickers. SINGLE_TOP hands the intent to that instance
                // instead of creating a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // Any area that is not a city is treated as a country or a province; the child
                // list is cast to ArrayList so it can travel as an extra.
                ArrayList<? extends AreaModel> subAreas = m.getArea() instanceof CountryModel ? (ArrayList<ProvinceModel>) ((CountryModel)m.getArea()).getProvinces():(ArrayList<CityModel>) ((ProvinceModel)m.getArea()).getCities();
                start(this, getIntent().getStringExtra(PACKAGE_NAME), getIntent().getStringExtra(CLASS_NAME), subAreas);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every location update starts a new reverse lookup, and each result replaces row 1 again.
        new LocateTask().execute(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Location mode follows the location again after onPause stopped it.
        if (data == null || data.size() == 0) {
            LocationHelper.getLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop while the screen is in the background.
        LocationHelper.stopUpdate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationHelper.stopUpdate(this);
    }

    /**
     * Reverse geocoding uses Geocoder, which can block, so it runs off the main thread; the result
     * is applied on the main thread in onPostExecute.
     */
    class LocateTask extends AsyncTask<Location, Void, String[]> {
        @Override
        protected String[] doInBackground(Location... params) {
            return LocationHelper.getCity(params[0]);
        }

        @Override
        protected void onPostExecute(String[] area) {
            super.onPostExecute(area);
            // The array is [country, province, city] from getCity and is null when no address was
            // found. Row 1 is the location row that initItems added.
            items.set(1, AreaTemplate.makeLocation(CityCache.getInstance().findCity(area)));
            adapter.notifyDataSetChanged();
        }
    }
}
