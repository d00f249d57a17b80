package com.ixritec.common.network.models.profile

/**
 * Информационное сообщение в профиле
 */
data class InfoMessage(
  var text: String?, // текст сообщения
  var button: String?, // текст кнопки
  var url: String?,
  var id: String // id сообщения
)
