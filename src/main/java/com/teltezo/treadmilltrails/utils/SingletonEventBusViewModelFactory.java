/*
 * ViewModelProvider.Factory kept once per process. Any provider using it returns the one stored
 * EventBusViewModel instead of building a new ViewModel.
 */
package com.teltezo.treadmilltrails.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.teltezo.treadmilltrails.models.EventBusViewModel;

/**
 * Hands out the one event bus it was first given, so every screen shares it.
 */
public class SingletonEventBusViewModelFactory implements ViewModelProvider.Factory {
    private static SingletonEventBusViewModelFactory instance;
    private final EventBusViewModel eventBusViewModel;

    private SingletonEventBusViewModelFactory(EventBusViewModel eventBusViewModel) {
        this.eventBusViewModel = eventBusViewModel;
    }

    /**
     * Only the first call's argument is kept. Later calls return the existing factory and ignore
     * theirs.
     */
    public static synchronized SingletonEventBusViewModelFactory getInstance(EventBusViewModel eventBusViewModel) {
        if (instance == null) instance = new SingletonEventBusViewModelFactory(eventBusViewModel);
        return instance;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Unchecked cast: asking for any class other than EventBusViewModel's type fails with
        // ClassCastException where the result is used.
        return (T) eventBusViewModel;
    }
}
