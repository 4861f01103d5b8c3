package ev.mana.pageta.android.ui.screens

import androidx.compose.runtime.Composable

import ev.mana.ui.ManaOnboarding

/** Das [ManaOnboarding]-Gerüst mit Pagetas Onboarding-Seiten. */
@Composable
fun PagetaOnboarding(onDone: () -> Unit) =
  ManaOnboarding(brand = PagetaOnboardingBrand, pages = PagetaOnboardingPages, onDone = onDone)
