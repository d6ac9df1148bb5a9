package com.nordania.webservices.pcs._1;

/**
 * Adds the email address set by setEmailAddress to the ImageInformation2Result values.
 */
public class ImageInformation3Result extends ImageInformation2Result {
    private String emailAddress;

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
