package itm.gps;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission name string that code can reference through this generated class.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE="at.maps.permission.MAPS_RECEIVE";
    }
}
