package br.com.brasanex.model.services

/**
 * No function of API uses this service.
 */
interface InviteCode
