// Stand-in for Customer.io's in-app messaging module (io.customer.android is not served): shows nothing.
package io.customer.messaginginapp;

import io.customer.sdk.module.CustomerIOModule;

public final class ModuleMessagingInApp implements CustomerIOModule {
}
