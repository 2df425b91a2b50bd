/*
 * Glance receiver that serves one FullPlayerWidget instance for this app widget.
 */
package com.ralmelin.musicplayer.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class FullPlayerWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = FullPlayerWidget()
}
