/*
 * Empty marker type; SplashScreen takes it as a parameter but never reads it.
 */
package presentation.modules.splash

interface ISplashComponent
