/*
 * Wraps a list of offer banners with a success flag, each banner carrying only its image path.
 */
package com.norsatix.data;

import java.util.List;

public class OfferImageData {

    private List<OfferImage> Data;
    boolean Success;

    public List<OfferImage> getData() {
        return Data;
    }

    public void setData(List<OfferImage> Data) {
        this.Data = Data;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    /**
     * Inner, non-static, so new instances need an enclosing OfferImageData; Data stays null until
     * setData runs.
     */
    public class OfferImage{
        String BannerPath;

        public String getBannerPath() {
            return BannerPath;
        }

        public void setBannerPath(String bannerPath) {
            BannerPath = bannerPath;
        }
    }
}
