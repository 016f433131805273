/*
 * Hilt module in the singleton component that maps each auth domain interface to its concrete
 * repository, so every injection of IAuthRepository or IPackagesRepository gets one shared
 * instance.
 */
package com.lenovo.hec.companionapp.auth.di

import com.lenovo.hec.companionapp.auth.data.AuthRepository
import com.lenovo.hec.companionapp.auth.data.PackagesRepository
import com.lenovo.hec.companionapp.auth.domain.IAuthRepository
import com.lenovo.hec.companionapp.auth.domain.IPackagesRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
interface AuthModule {

    @Binds
    @Singleton
    fun bindAuthRepo(repo: AuthRepository): IAuthRepository

    @Binds
    @Singleton
    fun bindPackagesRepo(repo: PackagesRepository): IPackagesRepository

}
