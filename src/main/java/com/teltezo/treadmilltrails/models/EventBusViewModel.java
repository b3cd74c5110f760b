/*
 * Wraps one MutableLiveData as a shared event channel; newInstance creates a single instance under
 * a class lock on first call and returns it afterwards, though the public constructor still allows
 * separate instances.
 */
package com.teltezo.treadmilltrails.models;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class EventBusViewModel<T> extends ViewModel {
    private MutableLiveData<T> eventBus = new MutableLiveData<>();
    private static EventBusViewModel eventBusViewModel=null;

    public MutableLiveData<T> getEventBusValue() {
        return eventBus;
    }

    public EventBusViewModel() {
    }

    public synchronized static EventBusViewModel newInstance(){
        if (eventBusViewModel==null){
            eventBusViewModel= new EventBusViewModel();
        }
        return eventBusViewModel;
    }

    public void setEventBusValue(T obj) {

        // LiveData.setValue must be called on the main thread.
        eventBus.setValue(obj);
    }
}
