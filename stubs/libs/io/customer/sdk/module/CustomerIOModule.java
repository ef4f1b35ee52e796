// Stand-in for the Customer.io SDK's module type (io.customer.android is not served).
package io.customer.sdk.module;

public interface CustomerIOModule {
}
