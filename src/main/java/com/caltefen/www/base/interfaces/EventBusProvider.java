package com.caltefen.www.base.interfaces;

/**
 * Marks an activity that BaseActivity registers on the default EventBus while it exists.
 */
public interface EventBusProvider {
}
