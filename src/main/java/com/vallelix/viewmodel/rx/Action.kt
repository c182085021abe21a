package com.vallelix.viewmodel.rx

/** Something the user asked a screen to do; view models post actions to their interactor. */
interface Action
