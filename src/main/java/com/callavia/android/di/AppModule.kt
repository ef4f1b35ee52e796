/*
 * Provides app-wide singletons in Hilt's SingletonComponent: one Volley request queue, a
 * repository built on that queue, and a billing client. Because the queue is singleton-scoped,
 * MainRepositoryImpl and every other injected consumer of RequestQueue share the same instance.
 */
package com.callavia.android.di

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.callavia.android.repository.MainRepository
import com.callavia.android.repository.MainRepositoryImpl
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Singleton
    @Provides
    fun provideRequestQueue(@ApplicationContext context: Context): RequestQueue {
        // The application context lets the queue live as long as the process rather than any one
        // activity.
        return Volley.newRequestQueue(context)
    }

    @Singleton
    @Provides
    fun provideMainRepository(requestQueue: RequestQueue): MainRepository {
        return MainRepositoryImpl(requestQueue)
    }

    @Singleton
    @Provides
    fun provideBillingClient(@ApplicationContext context: Context): BillingClient {
        // Because of @Singleton, this builder runs once for the app, and every injection gets the
        // same client.
        return BillingClient.newBuilder(context)
            .setListener { _, _ -> }
            .enablePendingPurchases()
            .build()
    }
}
