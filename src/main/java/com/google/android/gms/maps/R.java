package com.google.android.gms.maps;

public final class R {
    public static final class attr {
        public static final int ambientEnabled = 2130903090;
        public static final int cameraBearing = 2130903172;
        public static final int cameraMaxZoomPreference = 2130903173;
        public static final int cameraMinZoomPreference = 2130903174;
        public static final int cameraTargetLat = 2130903175;
        public static final int cameraTargetLng = 2130903176;
        public static final int cameraTilt = 2130903177;
        public static final int cameraZoom = 2130903178;
        public static final int latLngBoundsNorthEastLatitude = 2130903546;
        public static final int latLngBoundsNorthEastLongitude = 2130903547;
        public static final int latLngBoundsSouthWestLatitude = 2130903548;
        public static final int latLngBoundsSouthWestLongitude = 2130903549;
        public static final int liteMode = 2130903645;
        public static final int mapType = 2130903648;
        public static final int uiCompass = 2130904033;
        public static final int uiMapToolbar = 2130904034;
        public static final int uiRotateGestures = 2130904035;
        public static final int uiScrollGestures = 2130904036;
        public static final int uiScrollGesturesDuringRotateOrZoom = 2130904037;
        public static final int uiTiltGestures = 2130904038;
        public static final int uiZoomControls = 2130904039;
        public static final int uiZoomGestures = 2130904040;
        public static final int useViewLifecycle = 2130904044;
        public static final int zOrderOnTop = 2130904075;

        private attr() {
        }
    }

    public static final class id {
        public static final int hybrid = 2131296535;
        public static final int none = 2131296654;
        public static final int normal = 2131296655;
        public static final int satellite = 2131296738;
        public static final int terrain = 2131296837;

        private id() {
        }
    }

    private R() {
    }

    public static final class styleable {
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraMaxZoomPreference = 2;
        public static final int MapAttrs_cameraMinZoomPreference = 3;
        public static final int MapAttrs_cameraTargetLat = 4;
        public static final int MapAttrs_cameraTargetLng = 5;
        public static final int MapAttrs_cameraTilt = 6;
        public static final int MapAttrs_cameraZoom = 7;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
        public static final int MapAttrs_liteMode = 12;
        public static final int MapAttrs_mapType = 13;
        public static final int MapAttrs_uiCompass = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 16;
        public static final int MapAttrs_uiScrollGestures = 17;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;
        public static final int MapAttrs_uiTiltGestures = 19;
        public static final int MapAttrs_uiZoomControls = 20;
        public static final int MapAttrs_uiZoomGestures = 21;
        public static final int MapAttrs_useViewLifecycle = 22;
        public static final int MapAttrs_zOrderOnTop = 23;
        public static final int[] MapAttrs = {2130903090, 2130903172, 2130903173, 2130903174, 2130903175, 2130903176, 2130903177, 2130903178, 2130903546, 2130903547, 2130903548, 2130903549, 2130903645, 2130903648, 2130904033, 2130904034, 2130904035, 2130904036, 2130904037, 2130904038, 2130904039, 2130904040, 2130904044, 2130904075};

        private styleable() {
        }
    }
}
