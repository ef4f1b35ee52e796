// Stand-in for the Customer.io SDK's Region (io.customer.android is not served).
package io.customer.sdk.data.model;

public enum Region {
    US
}
