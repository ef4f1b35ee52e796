/*
 * Supplies ViewModel-scoped repositories for notifications and weather, each wrapping the
 * singleton RequestQueue. With no scope annotation, each injection inside a ViewModel component
 * builds a new repository, but all of them share the one queue.
 */
package com.callavia.android.di

import com.android.volley.RequestQueue
import com.callavia.android.repository.NotificationRepository
import com.callavia.android.repository.NotificationRepositoryImpl
import com.callavia.android.repository.WeatherRepository
import com.callavia.android.repository.WeatherRepositoryImpl
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ViewModelComponent

@Module
@InstallIn(ViewModelComponent::class)
object ViewModelModule {

    @Provides
    fun provideNotificationRepository(requestQueue: RequestQueue): NotificationRepository {
        return NotificationRepositoryImpl(requestQueue)
    }

    @Provides
    fun provideWeatherRepository(requestQueue: RequestQueue): WeatherRepository {
        return WeatherRepositoryImpl(requestQueue)
    }
}
