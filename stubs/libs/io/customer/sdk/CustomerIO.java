// Stand-in for the Customer.io SDK (io.customer.android is not served): keeps what it is given, sends nothing.
package io.customer.sdk;

import android.app.Application;

import io.customer.sdk.data.model.Region;
import io.customer.sdk.module.CustomerIOModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CustomerIO {
    private static CustomerIO instance;

    private final Builder config;
    private String identifier;
    private Map<String, Object> attributes;

    private CustomerIO(Builder config) {
        this.config = config;
    }

    // Like the SDK, throws until build() has run.
    public static CustomerIO instance() {
        if (instance == null) {
            throw new IllegalStateException("CustomerIO.instance() accessed before initializing the SDK");
        }
        return instance;
    }

    public void identify(String identifier, Map<String, Object> attributes) {
        this.identifier = identifier;
        this.attributes = attributes;
    }

    public void clearIdentify() {
        identifier = null;
        attributes = null;
    }

    public static final class Builder {
        private final String siteId;
        private final String apiKey;
        private final Region region;
        private final Application appContext;
        private final List<CustomerIOModule> modules = new ArrayList<>();
        private boolean autoTrackScreenViews;
        private boolean autoTrackDeviceAttributes;

        public Builder(String siteId, String apiKey, Region region, Application appContext) {
            this.siteId = siteId;
            this.apiKey = apiKey;
            this.region = region;
            this.appContext = appContext;
        }

        public Builder autoTrackScreenViews(boolean autoTrackScreenViews) {
            this.autoTrackScreenViews = autoTrackScreenViews;
            return this;
        }

        public Builder autoTrackDeviceAttributes(boolean autoTrackDeviceAttributes) {
            this.autoTrackDeviceAttributes = autoTrackDeviceAttributes;
            return this;
        }

        public Builder addCustomerIOModule(CustomerIOModule module) {
            modules.add(module);
            return this;
        }

        /**
         * Only records the instance: unlike the Customer.io SDK, no module starts and nothing is
         * tracked, whatever the autoTrack flags say.
         */
        public CustomerIO build() {
            instance = new CustomerIO(this);
            return instance;
        }
    }
}
