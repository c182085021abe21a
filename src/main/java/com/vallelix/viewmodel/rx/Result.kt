package com.vallelix.viewmodel.rx

/** What an interactor reports back; the view model folds results into its state. */
interface Result
