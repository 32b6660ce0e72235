/*
 * No members are declared, so implementers must provide nothing.
 */
package presentation.modules.splash

interface ISplashViewModel
