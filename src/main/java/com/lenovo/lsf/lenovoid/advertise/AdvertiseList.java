package com.lenovo.lsf.lenovoid.advertise;

import java.io.Serializable;

/**
 * The advertise list that LocalAdvertiseData keeps in its cache file.
 */
public class AdvertiseList implements Serializable {
    /**
     * Kept at 1, because changing it makes cache files that are already written fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
}
