/*
 * Builds LanSdkDataProviderImpl for Dagger from three strings (the client app id, the client
 * version and the SDK version) and an AuthenticationService. Each get() resolves all four
 * providers and passes the values in that order through newInstance to the constructor.
 */
package com.linkedin.audiencenetwork.core.internal.auth;

import com.linkedin.audiencenetwork.core.auth.AuthenticationService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanSdkDataProviderImpl_Factory implements Factory {
  private final Provider clientAppIdProvider;

  private final Provider clientVersionProvider;

  private final Provider lanSdkVersionProvider;

  private final Provider authenticationServiceProvider;

  public LanSdkDataProviderImpl_Factory(Provider clientAppIdProvider,
      Provider clientVersionProvider, Provider lanSdkVersionProvider,
      Provider authenticationServiceProvider) {
    this.clientAppIdProvider = clientAppIdProvider;
    this.clientVersionProvider = clientVersionProvider;
    this.lanSdkVersionProvider = lanSdkVersionProvider;
    this.authenticationServiceProvider = authenticationServiceProvider;
  }

  public static LanSdkDataProviderImpl_Factory create(Provider clientAppIdProvider,
      Provider clientVersionProvider, Provider lanSdkVersionProvider,
      Provider authenticationServiceProvider) {
    return new LanSdkDataProviderImpl_Factory(clientAppIdProvider, clientVersionProvider, lanSdkVersionProvider, authenticationServiceProvider);
  }

  public static LanSdkDataProviderImpl newInstance(String clientAppId, String clientVersion,
      String lanSdkVersion, AuthenticationService authenticationService) {
    return new LanSdkDataProviderImpl(clientAppId, clientVersion, lanSdkVersion, authenticationService);
  }

  @Override
  public LanSdkDataProviderImpl get() {
    // The three String providers have the same type, so swapping two of them would still compile
    // and would swap the values. The AuthenticationService is resolved here when get() runs,
    // unlike the LanSdkData Provider that AuthenticationServiceImpl_Factory forwards unresolved.
    return newInstance((String) clientAppIdProvider.get(), (String) clientVersionProvider.get(), (String) lanSdkVersionProvider.get(), (AuthenticationService) authenticationServiceProvider.get());
  }
}
