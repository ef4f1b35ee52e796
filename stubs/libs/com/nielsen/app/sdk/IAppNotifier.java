// Stand-in for Nielsen's App SDK event listener type (not served): the app passes none.
package com.nielsen.app.sdk;

public interface IAppNotifier {
}
