/*
 * Loads the places file once into the shared static list. Each searchPOIAsyn then filters that
 * list on a new thread by keyword, city, type and bound, sorts by distance when asked, cuts out
 * the requested page and posts the page and code to the main thread. The query and bound are
 * captured when the call is made. The listener is read only when the answer is posted, so a
 * listener set after the call still receives it.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the AMap search SDK (not served by the registry): searches the small places file
 * places.txt beside this class (one place a line, tab-separated: name, address, type, district,
 * city, province, latitude, longitude). A place matches when its type starts with one of the
 * query's types ("|"-separated), it lies in the query's city, and its name or address contains the
 * keyword (an empty keyword matches every place); with a bound, only places within the radius of
 * its centre are kept, nearest first when the bound asks for distance sorting. Pages count from 0.
 * The search runs on a background thread and the answer (code 1000, or 1900 when the file can't
 * be read) is posted on the main thread.
 */
public class PoiSearch {
    private static final String TAG = "PoiSearch";
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_UNKNOWN_ERROR = 1900;
    private static final double EARTH_RADIUS = 6371000;

    private static List<Place> places;

    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, which sends the query to AMap's online search service, this reads only
     * the places file, so results never depend on the network.
     */
    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = CODE_SUCCESS;
                try {
                    result = new PoiResult(search(q, b));
                } catch (IOException e) {
                    Log.e(TAG, "places file can't be read", e);
                    code = CODE_UNKNOWN_ERROR;
                }
                final PoiResult answer = result;
                final int rCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(answer, rCode);
                        }
                    }
                });
            }
        }).start();
    }

    private static ArrayList<PoiItem> search(Query query, final SearchBound bound) throws IOException {
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        String[] types = query.types == null || query.types.trim().isEmpty() ? new String[0] : query.types.split("\\|");
        String city = query.city == null ? "" : query.city.trim();
        List<Place> found = new ArrayList<>();
        for (Place place : loadPlaces()) {
            if (!keyword.isEmpty() && !place.name.contains(keyword) && !place.address.contains(keyword)) {
                continue;
            }
            if (!city.isEmpty() && !place.city.contains(city) && !city.contains(place.city)) {
                continue;
            }
            if (types.length > 0 && !hasType(place, types)) {
                continue;
            }
            if (bound != null && distance(bound.center, place.point) > bound.radius) {
                continue;
            }
            found.add(place);
        }
        if (bound != null && bound.isDistanceSort) {
            Collections.sort(found, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(distance(bound.center, a.point), distance(bound.center, b.point));
                }
            });
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(query.pageNum, 0) * query.pageSize;
        int to = Math.min(found.size(), from + query.pageSize);
        for (int i = from; i < to; i++) {
            Place place = found.get(i);
            page.add(new PoiItem(place.point, place.name, place.address, place.district, place.city, place.province));
        }
        return page;
    }

    private static boolean hasType(Place place, String[] types) {
        for (String type : types) {
            if (!type.trim().isEmpty() && place.type.startsWith(type.trim())) {
                return true;
            }
        }
        return false;
    }

    // 两点间的球面距离（米）
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static synchronized List<Place> loadPlaces() throws IOException {
        if (places != null) {
            return places;
        }
        InputStream in = PoiSearch.class.getResourceAsStream("places.txt");
        if (in == null) {
            throw new IOException("places.txt not found");
        }
        List<Place> list = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                if (f.length < 8) {
                    throw new IOException("bad line in places.txt: " + line);
                }
                list.add(new Place(f[0], f[1], f[2], f[3], f[4], f[5],
                        new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7]))));
            }
        } finally {
            reader.close();
        }
        places = list;
        return places;
    }

    private static class Place {
        final String name;
        final String address;
        final String type;
        final String district;
        final String city;
        final String province;
        final LatLonPoint point;

        Place(String name, String address, String type, String district, String city, String province, LatLonPoint point) {
            this.name = name;
            this.address = address;
            this.type = type;
            this.district = district;
            this.city = city;
            this.province = province;
            this.point = point;
        }
    }

    public static class Query {
        private String keyword;
        private String types;
        private String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String types, String city) {
            this.keyword = keyword;
            this.types = types;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private LatLonPoint center;
        private int radius;
        private boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean isDistanceSort) {
            this.center = center;
            this.radius = radius;
            this.isDistanceSort = isDistanceSort;
        }
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
