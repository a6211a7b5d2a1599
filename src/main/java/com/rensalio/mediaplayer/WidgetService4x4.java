/*
 * Supplies the widget list's rows through a WidgetViewFactory built from the application context
 * and the requesting intent.
 */
package com.rensalio.mediaplayer;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService4x4 extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewFactory(this.getApplicationContext(), intent);
    }
}
