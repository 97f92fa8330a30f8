/*
 * Exposes the runner's public strategy base here, adding no members.
 */
package com.soltanex.marketrunner.strategies;

import com.soltanex.marketrunner.runner.AbstractPublicStrategy;

public abstract class AbstractStrategy extends AbstractPublicStrategy {}
