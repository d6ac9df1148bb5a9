package com.nordania.webservices.pcs._1;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The reply of the ImageInformation operation: when the checking of the card image ended.
 */
public class ImageInformation2Result implements Serializable {
    private Calendar imageCheckingEndTimeStamp;

    public Calendar getImageCheckingEndTimeStamp() {
        return imageCheckingEndTimeStamp;
    }

    public void setImageCheckingEndTimeStamp(Calendar imageCheckingEndTimeStamp) {
        this.imageCheckingEndTimeStamp = imageCheckingEndTimeStamp;
    }
}
