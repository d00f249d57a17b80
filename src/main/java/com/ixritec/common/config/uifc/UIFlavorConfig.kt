/*
 * Central table mapping each screen or list item to the configurators applied to it. Each list is
 * created once, when the object is first accessed, and is read-only. Every entry holds either no
 * configurator or exactly one, so an empty list leaves callers nothing to apply.
 */
package com.ixritec.common.config.uifc

object UIFlavorConfig {
	/**
	 * These instances are shared for the life of the process. The two configurators shown here
	 * hold no fields, so reuse carries no state between screens.
	 */
	val promoCodeUifc: List<IUiFlavorConfigurable> = listOf(PromoCodeUifc())
	val inviteCodeUifc: List<IUiFlavorConfigurable> = listOf(InviteCodeUifc())
	val helpUifc: List<IUiFlavorConfigurable> = listOf(HelpUifc())
	val inviteUifc: List<IUiFlavorConfigurable> = listOf(InviteUifc())
	val mainUifc: List<IUiFlavorConfigurable> = listOf(TwitchButtonUifc())
	val accountUifc: List<IUiFlavorConfigurable> = listOf(AccountUifc())
	val payoutsUifc: List<IUiFlavorConfigurable> = emptyList()
	val chestUifc: List<IUiFlavorConfigurable> = emptyList()
	val cashbackUifc: List<IUiFlavorConfigurable> = listOf(CashbackUifc())
	val blackmarketUifc: List<IUiFlavorConfigurable> = emptyList()
	val cybersportUifc: List<IUiFlavorConfigurable> = listOf(CybersportUifc())
	val offerwallsUifc: List<IUiFlavorConfigurable> = emptyList()
	val mainItemUifc : List<IUiFlavorConfigurable> = emptyList()
	val paysystemItemUifc : List<IUiFlavorConfigurable> = listOf(PaysystemItemUifc())
	val paysystemDropdownUifc : List<IUiFlavorConfigurable> = listOf(PaysystemDropdownUifc())
	val eventItemUifc : List<IUiFlavorConfigurable> = listOf(EventItemUifc())
	val historyUifc: List<IUiFlavorConfigurable> = emptyList()
	val historyItemUifc : List<IUiFlavorConfigurable> = emptyList()
	val agreementUifc : List<IUiFlavorConfigurable> = emptyList()
	val authorizeUifc : List<IUiFlavorConfigurable> = emptyList()
}
