// Stand-in for React Native's ViewManager; the project's packages supply none.
package com.facebook.react.uimanager;

public abstract class ViewManager<T, C> {}
