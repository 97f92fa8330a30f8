/*
 * Exposes the runner's public meta-strategy base here, adding no members.
 */
package com.soltanex.marketrunner.strategies;

import com.soltanex.marketrunner.runner.AbstractPublicMetaStrategy;

public abstract class AbstractMetaStrategy extends AbstractPublicMetaStrategy {}
