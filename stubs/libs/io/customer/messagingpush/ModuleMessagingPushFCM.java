// Stand-in for Customer.io's push module (io.customer.android is not served): shows no push.
package io.customer.messagingpush;

import io.customer.sdk.module.CustomerIOModule;

public final class ModuleMessagingPushFCM implements CustomerIOModule {
}
